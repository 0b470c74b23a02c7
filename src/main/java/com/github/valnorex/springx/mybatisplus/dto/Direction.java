/*
 * Sort direction for a Sort; Hints.addSort uses ASC when none is given.
 */
package com.github.valnorex.springx.mybatisplus.dto;

public enum Direction {
    ASC,
    DESC,
    ;

}
