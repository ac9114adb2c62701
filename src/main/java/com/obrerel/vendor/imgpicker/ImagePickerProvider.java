/*
 * Empty FileProvider subclass, giving the image picker its own provider class.
 */
package com.obrerel.vendor.imgpicker;

import androidx.core.content.FileProvider;

public class ImagePickerProvider extends FileProvider {}
