/*
 * Declares an empty package-private class with no members.
 */
package com.seltevia.General;

class CSLinkedList$1
{
}
