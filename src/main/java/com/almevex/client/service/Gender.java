/*
 * Two gender codes, where getValue returns the same letter as the constant's name.
 */
package com.almevex.client.service;

/*
 * Gender
 */
public enum Gender {
	F {
		@Override
		public String getValue() {
			return "F";
		}},
	M {
		@Override
		public String getValue() {
			return "M";
		}};
	
	private Gender() {
	}
	
	public abstract String getValue();
}
