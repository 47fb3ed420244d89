/*
 * An empty package-private class with no members or behavior.
 */
package com.zalbetec.cliente.visao;

class ClienteListaPreCadastro {
}
