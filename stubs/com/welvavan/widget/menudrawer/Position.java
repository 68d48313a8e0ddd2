// Stand-in for the renamed copy of a sliding menu drawer library: which edge the menu comes from.
package com.welvavan.widget.menudrawer;

public enum Position
{
	LEFT, RIGHT
}
