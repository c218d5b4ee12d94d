/*
 * Empty abstract base with no members; subclasses supply all behaviour.
 */
package com.seltevia.General;

public abstract class Reference
{
}
