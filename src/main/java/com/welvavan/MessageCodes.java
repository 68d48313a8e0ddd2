/*
 * Integer constants used as event notification codes, in two blocks: one starting at 256 and one
 * starting at 512. Each constant's value equals the number in its name, so renumbering one would
 * make its name and value disagree.
 */
package com.welvavan;

/** 事件通知码 */
public class MessageCodes
{
	/**
	 * The first block runs from 256 through 267 with no gaps.
	 */
	public final static int CODE_256 = 256;
	public final static int CODE_257 = 257;
	public final static int CODE_258 = 258;
	public final static int CODE_259 = 259;
	public final static int CODE_260 = 260;
	public final static int CODE_261 = 261;
	public final static int CODE_262 = 262;
	public final static int CODE_263 = 263;
	public final static int CODE_264 = 264;
	public final static int CODE_265 = 265;
	
	public final static int CODE_266 = 266;
	
	public final static int CODE_267 = 267;
	
	
	
	/**
	 * The second block begins at 512; no value between 268 and 511 is defined.
	 */
	public final static int CODE_512 = 512;
	
	public final static int CODE_513 = 513;
	
	public final static int CODE_514 = 514;
	
	public final static int CODE_515 = 515;
	
	
	
	public final static int CODE_516 = 516;
	public final static int CODE_517 = 517;
	public final static int CODE_518 = 518;
	public final static int CODE_519 = 519;
	public final static int CODE_520 = 520;
	public final static int CODE_521 = 521;
	/**
	 * Jumps from 521 to 528, leaving 522 through 527 undefined here, so a new code placed in that
	 * gap would not collide with an existing one.
	 */
	public final static int CODE_528 = 528;
	
	public final static int CODE_529 = 529;
	
	
	public final static int CODE_530 = 530;
	
	
	public final static int CODE_531 = 531;
	
	
	public final static int CODE_532 = 532;
	
	
	public final static int CODE_533 = 533;
	
	
	public final static int CODE_534 = 534;
	
	public final static int CODE_535 = 535;
	
	public final static int CODE_536 = 536;
	
	public final static int CODE_537 = 537;
	
	
	public final static int CODE_538 = 538;
	
	
	public final static int CODE_539 = 539;
	
	public final static int CODE_540 = 540;
	
	
	public final static int CODE_541 = 541;

	
	
	public final static int CODE_542 = 542;
	
	public final static int CODE_543 = 543;
	
	public final static int CODE_544 = 544;
	
	public final static int CODE_545 = 545;
	
	public final static int CODE_546 = 546;
	
	public final static int CODE_547 = 547;
	
	public final static int CODE_548 = 548;
	
	public final static int CODE_549 = 549;
	
	public final static int CODE_550 = 550;
	
	public final static int CODE_551 = 551;
	
	public final static int CODE_552 = 552;
	
	public final static int CODE_553 = 553;
	
	public final static int CODE_554 = 554;
}
