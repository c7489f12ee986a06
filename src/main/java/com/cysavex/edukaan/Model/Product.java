package com.cysavex.edukaan.Model; public class Product implements java.io.Serializable {}
