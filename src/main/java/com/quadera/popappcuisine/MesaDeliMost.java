/*
 * Fixed set of six constants, declared in order from Mesa to Ube.
 */
package com.quadera.popappcuisine;

enum MesaDeliMost {Mesa, Delivery, Mostrador, Pya, Rap, Ube}
