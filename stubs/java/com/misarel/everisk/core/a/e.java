// Stand-in for a risk-control SDK class that core.a.a holds (com.misarel.everisk.core.a.e): empty.
package com.misarel.everisk.core.a;

final class e {
}
