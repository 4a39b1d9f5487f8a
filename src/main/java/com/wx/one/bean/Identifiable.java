/*
 * Marks a serializable type that exposes a Long id. Because the id is boxed, getId can return
 * null, unlike the int ids in the other beans.
 */
package com.wx.one.bean;

import java.io.Serializable;

public interface Identifiable extends Serializable {

    Long getId();
}
