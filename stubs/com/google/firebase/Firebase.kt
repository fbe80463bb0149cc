// Stand-in for Firebase's entry point, which its services extend.
package com.google.firebase

object Firebase
