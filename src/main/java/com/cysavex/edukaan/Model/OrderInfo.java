package com.cysavex.edukaan.Model; public class OrderInfo implements java.io.Serializable {}
