/*
 * Stand-in for the offer-wall SDK: the currency server's coins answer; f() is the delta of coins
 * since the previous answer.
 */
package com.a.a.b;

public class b {
	private final double delta;

	b(double delta) {
		this.delta = delta;
	}

	public double f() {
		return delta;
	}
}
