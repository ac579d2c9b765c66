/*
 * Holds one static int count that is visible only inside this package and shared as a single value
 * across the whole program.
 */
package com.miremex.database;

class PackageCounter {
    static int count;
    static void reset(){
    }
}
