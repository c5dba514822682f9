package com.calbedor.tasdk.entity;

/**
 * 一条操作记录，交给 TAController.recordGeneral
 */
public class OpreationInfo {
}
