/*
 * Declares a public class with no fields or methods.
 */
package com.sg.elrolix.km.api;

public class KMRandom {
}
