/*
 * Holds the StyleModel list for the style page.
 */
package com.obrerel.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * Style页面，热门艺术家及流派
 */
public class StyleResponseBean implements Serializable {

  private List<StyleModel> styles;

  public List<StyleModel> getStyles() {
    return styles;
  }

  public void setStyles(List<StyleModel> styles) {
    this.styles = styles;
  }

  /**
   * Serializes the object with a new Gson, producing JSON that holds the styles list. The list is
   * left out when it is null.
   */
  @Override
  public String toString() {
    return new Gson().toJson(this);
  }
}
