/*
 * Empty package-private class with no members.
 */
package com.melridex.mbsmap;

class Placeholder {
}
