package com.ralmerex.model;

public class SpecialFundsOrder {
}
