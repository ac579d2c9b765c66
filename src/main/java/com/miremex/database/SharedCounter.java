/*
 * Holds one public static int count, but because the class is package-private only code in this
 * package can reach it.
 */
package com.miremex.database;

class SharedCounter {
    public static int count;
    public static void reset(){
    }
}
