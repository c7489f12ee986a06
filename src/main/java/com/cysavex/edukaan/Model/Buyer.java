package com.cysavex.edukaan.Model; public class Buyer implements java.io.Serializable {}
