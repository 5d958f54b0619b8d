// Stand-in for Firebase Auth (not the real SDK): the result of a sign-up or sign-in, which the app only waits for.
package com.google.firebase.auth;

public class AuthResult {
}
