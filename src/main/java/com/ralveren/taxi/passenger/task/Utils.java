package com.ralveren.taxi.passenger.task;

public class Utils {
}
