package com.ralveren.taxi.passenger.entity;

/**
 * 投诉所针对的订单
 */
public class Order {
}
