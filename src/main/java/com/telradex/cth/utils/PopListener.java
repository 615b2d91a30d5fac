/*
 * Callback taking two BaseEntity values in one onSuccess call.
 */
package com.telradex.cth.utils;

import com.telradex.cth.entity.BaseEntity;

/**
 * 弹出框回调
 */
public interface PopListener {
    void onSuccess(BaseEntity position,BaseEntity position2);
}
