/*
 * Empty class with no fields or methods.
 */
package com.tv.ui.model;

public class Test {
}
