package com.cysavex.edukaan; public class EndlessScrollListener {}
