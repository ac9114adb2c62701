package com.obrerel.model;

import com.obrerel.model.net.BaseBean;

import java.util.List;

/**
 * The reply of the made-for-you endpoint: its playlist groups under "data".
 */
public class MadeForYouData extends BaseBean<List<MadeForYouInfo>> {
}
