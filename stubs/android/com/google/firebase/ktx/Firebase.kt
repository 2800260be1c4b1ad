// Stand-in for Firebase's ktx entry point object `Firebase`: the receiver that the ktx
// extension properties (such as `Firebase.dynamicLinks`) hang on.
package com.google.firebase.ktx

object Firebase
