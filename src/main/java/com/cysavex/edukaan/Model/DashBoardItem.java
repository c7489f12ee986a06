package com.cysavex.edukaan.Model; public class DashBoardItem implements java.io.Serializable {}
