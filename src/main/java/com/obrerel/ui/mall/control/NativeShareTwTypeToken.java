/*
 * Gson type token that fixes the target type to NativeShareTwBean for deserialisation.
 */
package com.obrerel.ui.mall.control;

import com.obrerel.model.NativeShareTwBean;
import com.google.gson.reflect.TypeToken;

class NativeShareTwTypeToken extends TypeToken<NativeShareTwBean> {
}
