/*
 * Gson type token that fixes the target type to AppletsInfoBean for deserialisation.
 */
package com.obrerel.ui.mall.control;

import com.obrerel.model.AppletsInfoBean;
import com.google.gson.reflect.TypeToken;

class AppletsInfoTypeToken extends TypeToken<AppletsInfoBean> {
}
