/*
 * Declares a subclass that adds nothing to GoogleVrUnityPlayerActivity, so it inherits all of that
 * class's behavior.
 */
package com.bravebex.vr

class CardboardActivity : GoogleVrUnityPlayerActivity()
