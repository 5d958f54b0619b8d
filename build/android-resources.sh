#!/bin/bash
# Puts the support library AARs on the class paths and compiles the app's resources with theirs.
# Maven puts no AAR on a class path: each AAR listed by maven-dependency-plugin is unpacked, its
# classes go into target/classes (test AARs into target/test-classes), and aapt makes R and the
# packaged resources that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r" \
    "$target/generated-test-resources/config/com/android/tools"

res_args=()
packages=()
n=0
unpack() {   # unpack <aar list file> <classes folder>
    local list="$1" out="$2"
    [ -s "$list" ] || return 0
    tr ':' '\n' < "$list" | while read -r aar; do
        [ -n "$aar" ] && echo "$aar"
    done > "$list.lines"
    while read -r aar; do
        n=$((n + 1))
        dir="$target/aar/$n"
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && { unzip -qo "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
        done
        if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -1)" ]; then
            res_args+=(-S "$dir/res")
            pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
            case "$pkg" in me.dm7.barcodescanner.*) ;; *) packages+=("$pkg") ;; esac
        fi
    done < "$list.lines"
}
unpack "$target/aar-compile.txt" "$target/classes"
unpack "$target/aar-test.txt" "$target/test-classes"

extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" -F "$target/resources.ap_" -J "$target/generated-sources/r" \
    --extra-packages "$extra"

cat > "$target/generated-test-resources/config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=apps.corbelbiz.esa
EOF
