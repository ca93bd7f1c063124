/*
 * Empty interface with no members and no behaviour of its own.
 */
package com.quavedor.base;

public interface BaseMarker {

}
