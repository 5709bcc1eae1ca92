/*
 * Names two coordinate systems; each constant overrides getValue to return its lowercase string
 * code.
 */
package com.almevex.client.service;

/*
 * Coordinate type
 */
public enum CoordType {
	WORLD {
		@Override
		public String getValue() {
			return "world";
		}},
	BAIDU {
		@Override
		public String getValue() {
			return "baidu";
		}};
	
	private CoordType() {
	}
	
	public abstract String getValue();
}
