package com.ellabook.project.base.event;

/**
 * The answer of a WeChat or Alipay payment: payResultType 1 means paid.
 */
public class RayResultEvent {
    public int payResultType;
}
