/*
 * Checked exception that callers must catch or declare; it holds only a message.
 */
package com.almevex.client.service;

/*
 * 参数缺失异常
 */
public class MisParamException extends Exception {

	private static final long serialVersionUID = 762888184915368636L;

	public MisParamException(String msg) {
		super(msg);
	}

}
