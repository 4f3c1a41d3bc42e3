/*
 * Serializable root shared by the domain entities; it adds no state.
 */
package com.belroria.invocation.domain;

import java.io.Serializable;

public abstract class BaseEntity implements Serializable {
}
