package com.cysavex.edukaan.Helper; public class CircleImageView {}
