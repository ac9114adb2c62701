/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.obrerel.model.net;

public class OneKeyLoginData {
}
