/*
 * Declares an empty final class with no fields or methods.
 */
package com.melridex.map;

public final
class    MapConstants
{
}
