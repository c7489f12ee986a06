package com.cysavex.edukaan; public class TransparentProgressDialog {}
