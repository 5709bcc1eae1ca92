/*
 * Serializable root for model classes, with a fixed serialVersionUID.
 */
package com.almevex.client.model;

import java.io.Serializable;

/*
 * 最小化实体对象顶层基类
 */
public class BaseEntity implements Serializable {

	private static final long serialVersionUID = -3778287367460660855L;
}
