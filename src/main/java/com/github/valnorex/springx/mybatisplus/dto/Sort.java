/*
 * Holds one ordering rule: a column name paired with a Direction, set through the constructor or
 * setters, with neither value validated.
 */
package com.github.valnorex.springx.mybatisplus.dto;

public class Sort {
  private String column;
  private Direction direction;

  public String getColumn() {
    return column;
  }

  public Direction getDirection() {
    return direction;
  }

  public void setColumn(String column) {
    this.column = column;
  }

  public void setDirection(Direction direction) {
    this.direction = direction;
  }

  public Sort(String column, Direction direction) {
    this.column = column;
    this.direction = direction;
  }
}
