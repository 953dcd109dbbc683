/*
 * Stand-in for the Fujaba runtime's JavaSDMException, written from this project's callers: thrown
 * by JavaSDM.ensure when a pattern does not match. Unchecked, so any block can catch it.
 */
package de.upb.tools.sdm;

public class JavaSDMException extends RuntimeException
{
}
