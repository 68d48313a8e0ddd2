package com.welvavan.resource.filter.game;

import com.welvavan.resource.filter2.FilterChain;

/**
 * The checks a game download passes before its order starts (see FilterChain).
 */
public class GameResourceFilter extends FilterChain {
}
