package com.dradanor.osportplus.bean;

/**
 * 适配号或版本为空时发出的事件
 */
public class FitCloudEvent {
}
