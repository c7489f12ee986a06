package com.cysavex.edukaan.Model; public class Order implements java.io.Serializable {}
