package com.nordato.insuining.app.entity;

import com.nordato.insuining.library.type.Channel;

/**
 * 服务大厅的服务项：标题、图标、地址和跳转类型同服务栏目
 */
public class ServiceItem extends Channel {
}
