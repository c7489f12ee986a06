package com.cysavex.edukaan.Model; public class BuyerOrder implements java.io.Serializable {}
