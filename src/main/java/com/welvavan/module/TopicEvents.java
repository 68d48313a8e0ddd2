/*
 * Declares a flat set of integer codes as public static final fields on a subclass of
 * NetworkEvents, so code that names TopicEvents reaches both these values and whatever the parent
 * declares. The class has no methods or state, and each field's value is the number written in its
 * name. Blank lines split the fields into groups, but the fields are not sorted by value. Nothing
 * in the class checks that a value is unique.
 */
package com.welvavan.module;

import com.welvavan.framework.NetworkEvents;

/**
 * Integer event codes for the module layer.
 */
public class TopicEvents extends NetworkEvents {

  /**
   * These are compile-time constants, so javac copies the literal into every class that reads
   * them, and a changed value takes effect there only after those classes are recompiled. For the
   * same reason they can serve as switch case labels.
   */
  public static final int Code513 = 513;
  public static final int Code514 = 514;
  public static final int Code515 = 515;
  public static final int Code516 = 516;
  public static final int Code517 = 517;
  public static final int Code518 = 518;
  public static final int Code519 = 519;
  public static final int Code520 = 520;
  public static final int Code521 = 521;
  public static final int Code522 = 522;
  public static final int Code523 = 523;
  public static final int Code551 = 551;
  public static final int Code552 = 552;
  public static final int Code553 = 553;
  public static final int Code556 = 556;
  public static final int Code557 = 557;
  public static final int Code558 = 558;
  public static final int Code559 = 559;
  public static final int Code561 = 561;
  public static final int Code562 = 562;
  public static final int Code563 = 563;
  public static final int Code564 = 564;
  /**
   * Codes 1132 through 1292 sit in this group although their values are far from 513–564, so look
   * a code up by its value rather than by its position. Code1292 shares its value with Code1292Alt
   * further down.
   */
  public static final int Code1132 = 1132;
  public static final int Code1148 = 1148;
  public static final int Code1164 = 1164;
  public static final int Code1180 = 1180;
  public static final int Code1292 = 1292;

  /**
   * Runs from 565 to 575; 574 is not declared in this class.
   */
  public static final int Code565 = 565;
  public static final int Code566 = 566;
  public static final int Code567 = 567;
  public static final int Code568 = 568;
  public static final int Code569 = 569;
  public static final int Code570 = 570;
  public static final int Code571 = 571;
  public static final int Code572 = 572;
  public static final int Code573 = 573;
  public static final int Code575 = 575;

  /**
   * Runs from 524 to 550 with 527 absent, then ends with Code9620 and Code9621.
   */
  public static final int Code524 = 524;
  public static final int Code525 = 525;
  public static final int Code526 = 526;
  public static final int Code528 = 528;
  public static final int Code529 = 529;
  public static final int Code530 = 530;
  public static final int Code531 = 531;
  public static final int Code532 = 532;
  public static final int Code533 = 533;
  public static final int Code534 = 534;
  public static final int Code535 = 535;
  public static final int Code536 = 536;
  public static final int Code537 = 537;
  public static final int Code538 = 538;
  public static final int Code539 = 539;
  public static final int Code540 = 540;
  public static final int Code541 = 541;
  public static final int Code542 = 542;
  public static final int Code543 = 543;
  public static final int Code544 = 544;
  public static final int Code545 = 545;
  public static final int Code546 = 546;
  public static final int Code547 = 547;
  public static final int Code548 = 548;
  public static final int Code549 = 549;
  public static final int Code550 = 550;
  public static final int Code9620 = 9620;
  public static final int Code9621 = 9621;

  /**
   * Mixes 602–607 with three codes in the 9700s; 9715 is not declared here.
   */
  public static final int Code602 = 602;
  public static final int Code603 = 603;
  public static final int Code604 = 604;
  public static final int Code605 = 605;
  public static final int Code606 = 606;
  public static final int Code607 = 607;
  public static final int Code9713 = 9713;
  public static final int Code9714 = 9714;
  public static final int Code9716 = 9716;

  public static final int Code608 = 608;
  public static final int Code609 = 609;
  public static final int Code610 = 610;
  public static final int Code611 = 611;
  public static final int Code612 = 612;
  public static final int Code613 = 613;
  public static final int Code614 = 614;
  public static final int Code615 = 615;
  public static final int Code616 = 616;
  public static final int Code617 = 617;
  public static final int Code618 = 618;
  public static final int Code619 = 619;
  public static final int Code620 = 620;
  public static final int Code621 = 621;
  public static final int Code622 = 622;

  /**
   * Only 577 and 578 are declared here; 576 and 579 are not declared in this class.
   */
  public static final int Code577 = 577;
  public static final int Code578 = 578;

  /**
   * Runs from 580 to 601 with 592 absent, followed by 9617–9619, which sit just below the 9620 and
   * 9621 declared in the 524 group.
   */
  public static final int Code580 = 580;
  public static final int Code581 = 581;
  public static final int Code582 = 582;
  public static final int Code583 = 583;
  public static final int Code584 = 584;
  public static final int Code585 = 585;
  public static final int Code586 = 586;
  public static final int Code587 = 587;
  public static final int Code588 = 588;
  public static final int Code589 = 589;
  public static final int Code590 = 590;
  public static final int Code591 = 591;
  public static final int Code593 = 593;
  public static final int Code594 = 594;
  public static final int Code595 = 595;
  public static final int Code596 = 596;
  public static final int Code597 = 597;
  public static final int Code598 = 598;
  public static final int Code599 = 599;
  public static final int Code600 = 600;
  public static final int Code601 = 601;
  public static final int Code9617 = 9617;
  public static final int Code9618 = 9618;
  public static final int Code9619 = 9619;

  /**
   * Values here do not ascend. 10529, 10561 and 10640 sit between smaller codes, and Code624
   * closes the group although 625 onward starts further down.
   */
  public static final int Code642 = 642;
  public static final int Code644 = 644;
  public static final int Code645 = 645;
  public static final int Code646 = 646;
  public static final int Code648 = 648;
  public static final int Code649 = 649;
  public static final int Code656 = 656;
  public static final int Code657 = 657;
  public static final int Code658 = 658;
  public static final int Code10529 = 10529;
  public static final int Code659 = 659;
  public static final int Code660 = 660;
  public static final int Code10561 = 10561;
  public static final int Code661 = 661;
  public static final int Code662 = 662;
  public static final int Code663 = 663;
  public static final int Code664 = 664;
  public static final int Code665 = 665;
  public static final int Code10640 = 10640;
  public static final int Code666 = 666;
  public static final int Code667 = 667;
  public static final int Code668 = 668;
  public static final int Code669 = 669;
  public static final int Code670 = 670;
  public static final int Code671 = 671;
  public static final int Code672 = 672;
  public static final int Code624 = 624;
    /**
     * Code9985 comes before the unbroken run 9745–9753.
     */
    public static final int Code9985 = 9985;
    public static final int Code9745 = 9745;
    public static final int Code9746 = 9746;
    public static final int Code9747 = 9747;
    public static final int Code9748 = 9748;
    public static final int Code9749 = 9749;
    public static final int Code9750 = 9750;
    public static final int Code9751 = 9751;
    public static final int Code9752 = 9752;
    public static final int Code9753 = 9753;

    /**
     * Runs from 625 to 641 with 638 and 639 absent, then adds 786 and 787.
     */
    public static final int Code625 = 625;
    public static final int Code626 = 626;
    public static final int Code627 = 627;
    public static final int Code628 = 628;
    public static final int Code629 = 629;
    public static final int Code630 = 630;
    public static final int Code631 = 631;
    public static final int Code632 = 632;
    public static final int Code633 = 633;
    public static final int Code634 = 634;
    public static final int Code635 = 635;
    public static final int Code636 = 636;
    public static final int Code637 = 637;
    public static final int Code640 = 640;
    public static final int Code641 = 641;
    public static final int Code786 = 786;
    public static final int Code787 = 787;

    /**
     * Runs from 673 to 683, then 768 to 781 with 777 and 778 absent.
     */
    public static final int Code673 = 673;
    public static final int Code674 = 674;
    public static final int Code675 = 675;
    public static final int Code676 = 676;
    public static final int Code677 = 677;
    public static final int Code678 = 678;
    public static final int Code679 = 679;
    public static final int Code680 = 680;
    public static final int Code681 = 681;
    public static final int Code682 = 682;
    public static final int Code683 = 683;
    public static final int Code768 = 768;
    public static final int Code769 = 769;
    public static final int Code770 = 770;
    public static final int Code771 = 771;
    public static final int Code772 = 772;
    public static final int Code773 = 773;
    public static final int Code774 = 774;
    public static final int Code775 = 775;
    public static final int Code776 = 776;
    public static final int Code779 = 779;
    public static final int Code780 = 780;
    public static final int Code781 = 781;

    /**
     * 784 is not declared, so 782, 783 and 785 stand apart from one another.
     */
    public static final int Code782 = 782;
    public static final int Code783 = 783;

    public static final int Code785 = 785;

    /**
     * Runs from 1024 to 1047 with 1034 and 1036 absent, followed by 1280 and 1281; the 1284–1293
     * run is declared separately further down.
     */
    public static final int Code1024 = 1024;
    public static final int Code1025 = 1025;
    public static final int Code1026 = 1026;
    public static final int Code1027 = 1027;
    public static final int Code1028 = 1028;
    public static final int Code1029 = 1029;
    public static final int Code1030 = 1030;
    public static final int Code1031 = 1031;
    public static final int Code1032 = 1032;
    public static final int Code1033 = 1033;
    public static final int Code1035 = 1035;
    public static final int Code1037 = 1037;
    public static final int Code1038 = 1038;
    public static final int Code1039 = 1039;
    public static final int Code1040 = 1040;
    public static final int Code1041 = 1041;
    public static final int Code1042 = 1042;
    public static final int Code1043 = 1043;
    public static final int Code1044 = 1044;
    public static final int Code1045 = 1045;
    public static final int Code1046 = 1046;
    public static final int Code1047 = 1047;
    public static final int Code1280 = 1280;
    public static final int Code1281 = 1281;

    /**
     * Code1552 leads this group although it continues the 1536–1551 run declared later. It is
     * followed by 1792–1811, with 1793, 1798, 1800 and 1802–1807 absent.
     */
    public static final int Code1552 = 1552;
    public static final int Code1792 = 1792;
    public static final int Code1794 = 1794;
    public static final int Code1795 = 1795;
    public static final int Code1796 = 1796;
    public static final int Code1797 = 1797;
    public static final int Code1799 = 1799;
    public static final int Code1801 = 1801;
    public static final int Code1808 = 1808;
    public static final int Code1809 = 1809;
    public static final int Code1810 = 1810;
    public static final int Code1811 = 1811;

    /**
     * 1812 to 1814 extend the 1808–1811 run just above.
     */
    public static final int Code1812=1812;
    public static final int Code1813=1813;
    public static final int Code1814=1814;

    public static final int Code2048 = 2048;
    public static final int Code2049 = 2049;
    public static final int Code2050 = 2050;
    public static final int Code2051 = 2051;

    public static final int Code2305 = 2305;
    public static final int Code2306 = 2306;
    public static final int Code2307 = 2307;


    /**
     * 4097–4100 here; 4101–4109 continue this run further down, after the 4612 block.
     */
    public static final int Code4097 = 4097;
    public static final int Code4098 = 4098;
    public static final int Code4099 = 4099;
    public static final int Code4100 = 4100;

    public static final int Code1284 = 1284;
    public static final int Code1285 = 1285;
    public static final int Code1286 = 1286;
    public static final int Code1287 = 1287;
    public static final int Code1288 = 1288;
    public static final int Code1289 = 1289;
    public static final int Code1290 = 1290;
    public static final int Code1291 = 1291;
    /**
     * Code1292Alt has the same value as Code1292 in the first group. A switch that uses both as
     * case labels fails to compile with a duplicate label, and a value check against either one
     * also matches the other, so the two cannot be told apart at run time.
     */
    public static final int Code1292Alt = 1292;
    public static final int Code1293 = 1293;
    /**
     * 1536–1551 with none skipped; Code1552 is declared in the 1792 group above.
     */
    public static final int Code1536 = 1536;
    public static final int Code1537 = 1537;
    public static final int Code1538 = 1538;
    public static final int Code1539 = 1539;
    public static final int Code1540 = 1540;
    public static final int Code1541 = 1541;
    public static final int Code1542 = 1542;
    public static final int Code1543 = 1543;
    public static final int Code1544 = 1544;
    public static final int Code1545 = 1545;
    public static final int Code1546 = 1546;
    public static final int Code1547 = 1547;
    public static final int Code1548 = 1548;
    public static final int Code1549 = 1549;
    public static final int Code1550 = 1550;
    public static final int Code1551 = 1551;


    /**
     * 4612 to 4637 with none skipped; 4609–4611 and 4638 onward are declared in later groups.
     */
    public static final int Code4612=4612;
    public static final int Code4613=4613;
    public static final int Code4614=4614;
    public static final int Code4615=4615;
    public static final int Code4616=4616;
    public static final int Code4617=4617;
    public static final int Code4618=4618;
    public static final int Code4619=4619;
    public static final int Code4620=4620;
    public static final int Code4621=4621;
    public static final int Code4622=4622;
    public static final int Code4623=4623;
    public static final int Code4624=4624;
    public static final int Code4625=4625;
    public static final int Code4626=4626;
    public static final int Code4627=4627;
    public static final int Code4628=4628;
    public static final int Code4629=4629;
    public static final int Code4630=4630;
    public static final int Code4631=4631;
    public static final int Code4632=4632;
    public static final int Code4633=4633;
    public static final int Code4634=4634;
    public static final int Code4635=4635;
    public static final int Code4636=4636;
    public static final int Code4637=4637;


    /**
     * Continues the 4097–4100 run from above.
     */
    public static final int Code4101=4101;
    public static final int Code4102=4102;
    public static final int Code4103=4103;
    public static final int Code4104=4104;
    public static final int Code4105=4105;
    public static final int Code4106=4106;
    public static final int Code4107=4107;
    public static final int Code4108=4108;
    public static final int Code4109=4109;

    /**
     * 4353 to 4366 with none skipped.
     */
    public static final int Code4353=4353;
    public static final int Code4354=4354;
    public static final int Code4355=4355;
    public static final int Code4356=4356;
    public static final int Code4357=4357;
    public static final int Code4358=4358;
    public static final int Code4359=4359;
    public static final int Code4360=4360;
    public static final int Code4361=4361;
    public static final int Code4362=4362;
    public static final int Code4363=4363;
    public static final int Code4364=4364;
    public static final int Code4365=4365;
    public static final int Code4366=4366;

    /**
     * These three values sit directly below the 4612 block declared earlier.
     */
    public static final int Code4609=4609;
    public static final int Code4610=4610;
    public static final int Code4611=4611;

    /**
     * Runs from 12865 to 12873, then 12880 to 12886; 12874–12879 are not declared, and 12856,
     * 12857 and 12864 appear at the end of the class.
     */
    public static final int Code12865 = 12865;
    public static final int Code12866 = 12866;
    public static final int Code12867 = 12867;
    public static final int Code12868 = 12868;
    public static final int Code12869 = 12869;
    public static final int Code12870 = 12870;
    public static final int Code12871 = 12871;
    public static final int Code12872 = 12872;
    public static final int Code12873 = 12873;
    public static final int Code12880 = 12880;
    public static final int Code12881 = 12881;
    public static final int Code12882 = 12882;
    public static final int Code12883 = 12883;
    public static final int Code12884 = 12884;
    public static final int Code12885 = 12885;
    public static final int Code12886 = 12886;

    /**
     * 20736 to 20739, the largest values in this class.
     */
    public static final int Code20736 = 20736;
    public static final int Code20737 = 20737;
    public static final int Code20738 = 20738;
    public static final int Code20739 = 20739;

    /**
     * Runs from 4638 to 4668 with 4640, 4650–4655 and 4657 absent. The three codes after it belong
     * by value just before the 12865 group.
     */
    public static final int Code4638=4638;
    public static final int Code4639=4639;
    public static final int Code4641=4641;
    public static final int Code4642=4642;
    public static final int Code4643=4643;
    public static final int Code4644=4644;
    public static final int Code4645=4645;
    public static final int Code4646=4646;
    public static final int Code4647=4647;
    public static final int Code4648=4648;
    public static final int Code4649=4649;
    public static final int Code4656=4656;
    public static final int Code4658=4658;
    public static final int Code4659=4659;
    public static final int Code4660=4660;
    public static final int Code4661=4661;
    public static final int Code4662=4662;
    public static final int Code4663=4663;
    public static final int Code4664=4664;
    public static final int Code4665=4665;
    public static final int Code4666=4666;
    public static final int Code4667=4667;
    public static final int Code4668=4668;
    /**
     * Placement has no meaning to the compiler, so a new field can go in any group, but nothing
     * here stops it from repeating a value, as Code1292Alt does.
     */
    public static final int Code12856 = 12856;
    public static final int Code12857 = 12857;
    public static final int Code12864 = 12864;
}
