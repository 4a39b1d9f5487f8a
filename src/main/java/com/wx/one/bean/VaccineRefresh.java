/*
 * Empty class with no fields or methods; an instance carries only its type.
 */
package com.wx.one.bean;

public class VaccineRefresh {
}
