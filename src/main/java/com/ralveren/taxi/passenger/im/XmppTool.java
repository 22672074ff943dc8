/*
 * An empty class with no fields or methods.
 */
package com.ralveren.taxi.passenger.im;

public class XmppTool {
}
