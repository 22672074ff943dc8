package com.ralveren.taxi.passenger.entity;

import java.io.Serializable;

/**
 * 积分兑换的实物
 */
public class Material implements Serializable {
}
