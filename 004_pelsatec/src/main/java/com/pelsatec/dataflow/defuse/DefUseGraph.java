/*
 * Holds def-use chains grouped by the Variable that owns them. addChain appends under the chain's
 * owner variable; getChains returns them either by Variable or by an AST access, and getVariables
 * exposes the keys. The access-based lookup parses the access into a Variable and then filters out
 * chains whose default expression contains that same access node.
 */
package com.pelsatec.dataflow.defuse;

import com.pelsatec.dataflow.defuse.chain.DefUseChain;
import com.pelsatec.dataflow.intermediate.Variable;
import com.pelsatec.dataflow.intermediate.VariableFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.visitor.EarlyTerminatingScanner;

public class DefUseGraph {
    private final Map<Variable, List<DefUseChain>> defUseChains = new HashMap<>();

    public void addChain(DefUseChain chain) {
        Variable variable = chain.getOwnerVariable();
        // The first chain for a variable creates its list; adding the same chain again stores it
        // twice.
        if (!defUseChains.containsKey(variable)) {
            defUseChains.put(variable, new ArrayList<>());
        }
        defUseChains.get(variable).add(chain);
    }

    /**
     * @return Цепочки переменной, к которой относится обращение, кроме тех, чьё выражение по умолчанию содержит это обращение
     */
    public List<DefUseChain> getChains(CtVariableAccess<?> access) {
        Variable variable = VariableFactory.parseFromAst(access);
        List<DefUseChain> chains = getChains(variable);
        List<DefUseChain> result = new LinkedList<>();

        for (DefUseChain chain : chains) {
            CtElement defaultExpression = chain.getDefaultExpression();
            // Chains without a default expression are always kept.
            if (defaultExpression == null) {
                result.add(chain);
                continue;
            }

            // Stops at the first element identical (==) to the access; when none is found the
            // result stays null, which Boolean.TRUE.equals treats as not found.
            EarlyTerminatingScanner<Boolean> controller = new EarlyTerminatingScanner<Boolean>() {
                @Override
                public void scan(CtElement element) {
                    if (access == element) {
                        setResult(true);
                        terminate();
                        return;
                    }
                    super.scan(element);
                }
            };
            controller.scan(defaultExpression);

            if (!Boolean.TRUE.equals(controller.getResult())) {
                result.add(chain);
            }
        }

        return result;
    }

    public List<DefUseChain> getChains(@Nullable Variable variable) {
        if (variable == null) {
            return Collections.emptyList();
        }

        // Returns the stored list itself, not a copy, or an immutable empty list for a null or
        // unknown variable.
        List<DefUseChain> chains = defUseChains.get(variable);
        return chains != null ? chains : Collections.emptyList();
    }
    
    public Set<Variable> getVariables() {
        // This is the map's live key set, so later addChain calls show up in it.
        return defUseChains.keySet();
    }
}
