/*
 * Declares an empty builder class with no fields or methods.
 */
package com.obnonor.designer.builders;

public class ObnonorSupportBuilder
{
}
