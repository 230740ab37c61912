// Stand-in for a risk-control SDK class that core.a.a holds (com.misarel.everisk.core.a.c): empty.
package com.misarel.everisk.core.a;

final class c {
	c(a controller, byte b) {
	}
}
